/*
 * A node of quiz content whose children sit in o, so items form a tree. A transient map links
 * items to their layout views. flag is a boxed Boolean and can be null.
 */
package sex.model;

import android.widget.LinearLayout;

import java.util.HashMap;

public class QuizItem {
    // Single-letter field names match the keys of the serialized quiz data.
    private String a;
    private Boolean flag;
    private String q;
    private String p;
    /**
     * Child nodes of this item; null or empty marks a leaf, and nothing here prevents cycles.
     */
    private QuizItem[] o;
    /**
     * Kept only in memory because it is transient; it is null until set, and its keys use
     * QuizItem's default identity-based equality.
     */
    private transient HashMap<QuizItem,LinearLayout> parentMap;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public HashMap<QuizItem, LinearLayout> getParentMap() {
        return parentMap;
    }

    public void setParentMap(HashMap<QuizItem, LinearLayout> parentMap) {
        this.parentMap = parentMap;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public QuizItem[] getO() {
        return o;
    }

    public void setO(QuizItem[] o) {
        this.o = o;
    }
}
