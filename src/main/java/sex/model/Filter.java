/*
 * A mutable set of paging, ordering, search and id criteria. Every field starts null and changes
 * only through its plain setter, which stores the value unchecked. The one preset is full(), which
 * fills in paging alone. Integer fields are boxed, so code reading them must allow for null before
 * unboxing.
 */
package sex.model;

public class Filter {
    /**
     * Two ready-made ordering strings; the setters do not require order_by or sort_by to hold
     * either of them.
     */
    public static final String ASCENDING = "asc";
    public static final String DESCENDING = "des";
    private Integer comment_type;
    private String content_id;
    private Integer content_type;
    private String filter_by;
    /**
     * Boxed so that "not set" (null) differs from an explicit zero; full() is the only place here
     * that gives it a value.
     */
    private Integer limit_by;
    private Integer offset_by;
    private String order_by;
    private String parent_by;
    private String post_type;
    private String record_id;
    private String search_by;
    private String sort_by;
    private String user_id;

    public Integer getComment_type() {
        return comment_type;
    }

    public void setComment_type(Integer comment_type) {
        this.comment_type = comment_type;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public Integer getContent_type() {
        return content_type;
    }

    public void setContent_type(Integer content_type) {
        this.content_type = content_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Integer getOffset_by() {
        return offset_by;
    }

    public void setOffset_by(Integer offset_by) {
        this.offset_by = offset_by;
    }

    public String getSearch_by() {
        return search_by;
    }

    public void setSearch_by(String search_by) {
        this.search_by = search_by;
    }

    public Integer getLimit_by() {
        return limit_by;
    }

    public void setLimit_by(Integer limit_by) {
        this.limit_by = limit_by;
    }

    public String getParent_by() {
        return parent_by;
    }

    public void setParent_by(String parent_by) {
        this.parent_by = parent_by;
    }

    public String getFilter_by() {
        return filter_by;
    }

    public void setFilter_by(String filter_by) {
        this.filter_by = filter_by;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    /**
     * Builds a fresh Filter with only paging filled in, offset_by 0 and limit_by 500, so a caller
     * gets entries 0 through 499 at most. All other criteria stay null until the caller sets them
     * on the returned object.
     */
    public static Filter full() {
        Filter filter = new Filter();
        filter.setOffset_by(0);
        filter.setLimit_by(500);
        return filter;
    }

}
