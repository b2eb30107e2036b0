package com.lantevex.www.rnapputils;

/** One row of RNABListView: a city of a list-style group. */
public class Citys {
    private String name;
    private String code;
    private int state;
    private String headerName;
    private int headerId;
    private int layout;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    /** Index of the city's group in the data source. */
    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }
}
