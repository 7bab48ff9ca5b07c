/*
 * Mutable bean for one question with its answer, filled through setters; the question list adapter
 * displays only the question text. Being Serializable, it can be put in an Intent extra.
 */
package com.a007.robot.icanhelp.FinanceConsult.Question;

import java.io.Serializable;

/**
 * 问题及其答案
 */
public class Question implements Serializable {
    private int question_id;
    private String question;
    private String answer;

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "Question{question_id=" + question_id + ", question='" + question + "', answer='" + answer + "'}";
    }
}
