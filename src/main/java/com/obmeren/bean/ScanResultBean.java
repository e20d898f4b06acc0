/*
 * Stores one scan result as a row of the ScanResult table through ORM annotations, and exposes it
 * through the ScanResult interface.
 */
package com.obmeren.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

@Table("ScanResult")
public class ScanResultBean extends BaseDBBean implements ScanResult {
    @Column("type")
    private String type;

    /**
     * The formatted content is kept in the column "json" and the display content in
     * "display_content", so the column names differ from the field names.
     */
    @Column("json")
    private String formatContent;

    @Column("display_content")
    private String content;


    /**
     * The formatted content comes before the display content here, and now is handed to the base
     * constructor.
     */
    public ScanResultBean(String type, String formatContent, String content, long now) {
        super(now);
        this.type = type;
        this.formatContent = formatContent;
        this.content = content;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getFormatContent() {
        return formatContent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
