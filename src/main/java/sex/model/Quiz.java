/*
 * A quiz with its name, description, images, an ordered array of QuizItem content and a result
 * string. It nests itself through data for wrapped payloads. All fields are plain references and
 * stay null until set.
 */
package sex.model;

public class Quiz {

    /**
     * Self-typed so an outer object can carry the actual quiz one level down; check for null
     * before reading through it.
     */
    private Quiz data;
    private String quiz_avatar;
    private String quiz_background;
    /**
     * Top-level items of the quiz; each QuizItem may hold further items in its own o array, so
     * this is the root of a tree.
     */
    private QuizItem[] quiz_content;
    private String quiz_description;
    private String quiz_id;
    private String quiz_name;
    private String quiz_result_background;
    /**
     * A free-form string stored and returned unchanged; nothing in this class computes or checks
     * it.
     */
    private String result;

    public String getQuiz_name() {
        return quiz_name;
    }

    public void setQuiz_name(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public String getQuiz_avatar() {
        return quiz_avatar;
    }

    public void setQuiz_avatar(String quiz_avatar) {
        this.quiz_avatar = quiz_avatar;
    }

    public String getQuiz_background() {
        return quiz_background;
    }

    public void setQuiz_background(String quiz_background) {
        this.quiz_background = quiz_background;
    }

    public String getQuiz_result_background() {
        return quiz_result_background;
    }

    public void setQuiz_result_background(String quiz_result_background) {
        this.quiz_result_background = quiz_result_background;
    }

    public String getQuiz_description() {
        return quiz_description;
    }

    public void setQuiz_description(String quiz_description) {
        this.quiz_description = quiz_description;
    }

    public QuizItem[] getQuiz_content() {
        return quiz_content;
    }

    public void setQuiz_content(QuizItem[] quiz_content) {
        this.quiz_content = quiz_content;
    }

    public Quiz getData() {
        return data;
    }

    public void setData(Quiz data) {
        this.data = data;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
