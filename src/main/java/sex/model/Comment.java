package sex.model;

/**
 * Comment on a content; data holds the list when this object is the response wrapper. A comment
 * with neither user nor presenter is the support team's.
 */
public class Comment {
    private Comment[] data;
    private String comment_id;
    private String comment_body;
    /**
     * Boxed types, so fields absent from the JSON stay null; callers must check before unboxing or
     * comparing.
     */
    private Long create_at;
    private Integer comment_like;
    private Boolean liked;
    private User user;
    private Presenter comment_presenter;
    private Attachment comment_attachment;
    /**
     * Transient, so Gson neither reads nor writes it. It is local state only, and every comment
     * parsed from a response starts with it false.
     */
    private transient boolean requesting;

    public Comment[] getData() {
        return data;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_body() {
        return comment_body;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public Integer getComment_like() {
        return comment_like;
    }

    public void setComment_like(Integer comment_like) {
        this.comment_like = comment_like;
    }

    /**
     * Null when the server sends no liked flag, which is not the same as false.
     */
    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public User getUser() {
        return user;
    }

    public Presenter getComment_presenter() {
        return comment_presenter;
    }

    public Attachment getComment_attachment() {
        return comment_attachment;
    }

    public boolean getRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Who presents the content.
     */
    public static class Presenter {
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * A file attached to a comment: its type ("Audio", "Video" or "Image") and link.
     */
    public static class Attachment {
        private String attachment_type;
        private String attachment_link;

        public String getAttachment_type() {
            return attachment_type;
        }

        public String getAttachment_link() {
            return attachment_link;
        }
    }
}
