/*
 * Wraps an array of Quiz objects under data, which may be null.
 */
package sex.model;

public class QuizList {
    private Quiz[] data;

    public Quiz[] getData() {
        return data;
    }

    public void setData(Quiz[] data) {
        this.data = data;
    }
}
