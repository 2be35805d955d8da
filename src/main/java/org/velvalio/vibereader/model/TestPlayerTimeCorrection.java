/*
 * Carries one saved timing record for a test: the user and test ids, the seconds left, an expiry
 * value and a free-form JSON string. All numbers are longs with no range checks. The five-argument
 * constructor leaves id at 0, and the six-argument one sets it as well.
 */
package org.velvalio.vibereader.model;

/**
 * Model data object for test time correction data.
 */
public class TestPlayerTimeCorrection {
    private long id;
    private long userId;
    private long testId;
    /**
     * The class neither decrements secRemaining nor compares it with dateExpires.
     */
    private long secRemaining;
    private long dateExpires;
    /**
     * Stored as given; nothing here parses or checks it.
     */
    private String jsonData;

    /**
     * Leaves every id and time at 0 and jsonData null until the setters are called.
     */
    public TestPlayerTimeCorrection() {

    }

    public TestPlayerTimeCorrection(long userId, long testId, long secRemaining, long dateExpires, String jsonData) {
        this.userId = userId;
        this.testId = testId;
        this.secRemaining = secRemaining;
        this.dateExpires = dateExpires;
        this.jsonData = jsonData;
    }

    public TestPlayerTimeCorrection(long id, long userId, long testId, long secRemaining, long dateExpires, String jsonData) {
        this.id = id;
        this.userId = userId;
        this.testId = testId;
        this.secRemaining = secRemaining;
        this.dateExpires = dateExpires;
        this.jsonData = jsonData;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getTestId() {
        return testId;
    }

    public long getSecRemaining() {
        return secRemaining;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    public void setSecRemaining(long secRemaining) {
        this.secRemaining = secRemaining;
    }

    public long getDateExpires() {
        return dateExpires;
    }

    public void setDateExpires(long dateExpires) {
        this.dateExpires = dateExpires;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }




}
