/*
 * Serializable value object for one remote recording file: its name, duration, start and stop
 * dates as text, a record type code and two interval values. It declares no serialVersionUID, so
 * Java derives one from the class shape, and adding or removing fields changes that id for any
 * stored or passed copies.
 */
package com.selrivel.philipswelcomeeye.entity;

import java.io.Serializable;

/**
 * 单个录像文件的信息
 */
public class SingleRemoteRecordFileInfo implements Serializable {

    private int intervalTimeFile;

    private int intervalTimeRecord;

    private int recordType;

    private String fileName;

    private int duration;

    private String videoStartDate;

    private String videoStopDate;

    public int getIntervalTimeFile() {
        return intervalTimeFile;
    }

    public void setIntervalTimeFile(int intervalTimeFile) {
        this.intervalTimeFile = intervalTimeFile;
    }

    public int getIntervalTimeRecord() {
        return intervalTimeRecord;
    }

    public void setIntervalTimeRecord(int intervalTimeRecord) {
        this.intervalTimeRecord = intervalTimeRecord;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoStartDate() {
        return videoStartDate;
    }

    public void setVideoStartDate(String videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public String getVideoStopDate() {
        return videoStopDate;
    }

    public void setVideoStopDate(String videoStopDate) {
        this.videoStopDate = videoStopDate;
    }

    @Override
    public String toString() {
        // Joins labels and values with no separators: fileName a.mp4 and duration 30 give
        // "fileName: a.mp4duration:30videoStartDate:...", so the output suits logs rather than
        // parsing.
        return "fileName: " + fileName +
                "duration:" + duration +
                "videoStartDate:" + videoStartDate +
                "videoStopDate:" + videoStopDate;
    }
}
