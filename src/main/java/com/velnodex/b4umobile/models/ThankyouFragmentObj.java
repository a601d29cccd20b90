/*
 * Carries results between whoever sets them and whoever reads them, through one instance shared by
 * all callers. It holds an id, a data string, a last answer, a price, a question result text and
 * three flags. Nothing clears the fields, so a reader sees whatever the most recent setter left,
 * including values from an earlier round that were not overwritten.
 */
package com.velnodex.b4umobile.models;

/**
 * Shared singleton holding result state. Its Boolean fields start null, so unboxing getScratch,
 * getAnswerRight or getWithserverResult into boolean before they are set throws NullPointerException.
 */
public class ThankyouFragmentObj {

    String id;
    String data;
    Boolean isScratch;
    String lastAns;
    String price;
    String questionResult;
    Boolean answerRight;
    Boolean withserverResult;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Boolean getScratch() {
        return isScratch;
    }

    /**
     * Writes the isScratch field; the accessor names drop the is prefix.
     */
    public void setScratch(Boolean scratch) {
        isScratch = scratch;
    }

    public String getLastAns() {
        return lastAns;
    }

    public void setLastAns(String lastAns) {
        this.lastAns = lastAns;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuestionResult() {
        return questionResult;
    }

    public void setQuestionResult(String questionResult) {
        this.questionResult = questionResult;
    }

    public Boolean getAnswerRight() {
        return answerRight;
    }

    public void setAnswerRight(Boolean answerRight) {
        this.answerRight = answerRight;
    }

    public Boolean getWithserverResult() {
        return withserverResult;
    }

    public void setWithserverResult(Boolean withserverResult) {
        this.withserverResult = withserverResult;
    }

    /**
     * Created eagerly at class initialisation, so getInstance never returns null and needs no
     * check.
     */
    private static ThankyouFragmentObj ourInstance = new ThankyouFragmentObj();

    public static ThankyouFragmentObj getInstance() {
        return ourInstance;
    }

    private ThankyouFragmentObj() {
    }
}
