/*
 * Mutable, Serializable record of one book: descriptive text, local paths and remote URLs for its
 * cover, EPUB and PDF, plus counters, a score and display flags. Each String starts as "", so
 * getters return an empty string until a setter stores something else; numbers start at 0 and
 * flags at false. The two file sizes are the only fields whose setters convert. They accept text
 * and store an int through toInt, so callers can pass raw values from a response as they are.
 */
package com.telrofen.xtmedic.vo.Selections;

import java.io.Serializable;

public class BookInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String author = "";
    private String publisher = "";
    private String year = "";
    private String describe = "";
    private String ISBN = "";
    private String language = "";
    private String keyWords = "";
    private String imagePath = "";
    private String imageUrl = "";
    private String ePubPath = "";
    private String ePubUrl = "";
    private String pdfPath = "";
    private String pdfUrl = "";
    private String commentUrl = "";
    private String openUrl = "";
    private int readNum;
    private int count;
    /**
     * A double with no range check; 0.0 until set, the same as an explicit score of zero.
     */
    private double score;
    private boolean hot;
    private boolean selected;
    /**
     * Has a setter only. The stored value must be Serializable, or Java serialization of the book
     * fails with NotSerializableException.
     */
    private Object object;
    private int ePubSize;
    private int pdfSize;
    /**
     * The field is named bNew, but callers reach it through isNew and setNew; a field-name mapper
     * such as Gson would use the key bNew instead.
     */
    private boolean bNew;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEPubPath() {
        return ePubPath;
    }

    public void setEPubPath(String ePubPath) {
        this.ePubPath = ePubPath;
    }

    public String getEPubUrl() {
        return ePubUrl;
    }

    public void setEPubUrl(String ePubUrl) {
        this.ePubUrl = ePubUrl;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getEPubSize() {
        return ePubSize;
    }

    /**
     * Text such as "2048" or " 2048 " stores 2048. Null, empty, non-numeric or out-of-range text
     * stores 0, so a size of 0 also stands for a value that could not be read.
     */
    public void setEPubSize(String ePubSize) {
        this.ePubSize = toInt(ePubSize);
    }

    public int getPdfSize() {
        return pdfSize;
    }

    /**
     * Uses the same conversion as setEPubSize; "1.5" stores 0 because only whole numbers are
     * parsed.
     */
    public void setPdfSize(String pdfSize) {
        this.pdfSize = toInt(pdfSize);
    }

    public boolean isNew() {
        return bNew;
    }

    public void setNew(boolean bNew) {
        this.bNew = bNew;
    }

    /**
     * Trims the text, then parses it as a base-10 int, so "-12" gives -12. Any failure yields 0
     * and nothing is thrown: the NullPointerException from null and the NumberFormatException from
     * "3000000000" are both caught.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
