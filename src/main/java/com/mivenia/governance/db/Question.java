package com.mivenia.governance.db;

/**
 * One answer of a question's checklist: the answer_id sent to the server, its text in the chosen
 * language, and whether its row is ticked.
 */
public class Question {
    private int id;
    private String answer;
    private boolean selected;

    public Question(int id, String answer) {
        this.id = id;
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCheckboxChecked(boolean selected) {
        this.selected = selected;
    }
}
