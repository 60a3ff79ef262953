// Stand-in for the host platform's link in a message: its text and the index of its #{n} marker.
package kd.bos.form;

public class MessageBoxLink {
    private int index;
    private String text;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
