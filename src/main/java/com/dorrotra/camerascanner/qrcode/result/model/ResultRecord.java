/*
 * A plain data holder for one stored scan result: its text, its format name, a time value and an
 * optional remark. It has getters and setters and does no validation.
 */
package com.dorrotra.camerascanner.qrcode.result.model;

public class ResultRecord {
  /**
   * The id is boxed so a record can exist without one yet; a null id is distinct from 0.
   */
  private Long id;

  private String text;

  private String format;

  private long time;

  private String remark;

  public ResultRecord(Long id, String text, String format, long time, String remark) {
    this.id = id;
    this.text = text;
    this.format = format;
    this.time = time;
    this.remark = remark;
  }

  /**
   * Leaves every reference field null and time at 0 until they are set.
   */
  public ResultRecord() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
