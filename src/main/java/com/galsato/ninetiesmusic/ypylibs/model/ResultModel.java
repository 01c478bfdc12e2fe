/*
 * A generic backend answer that Gson parses into a status code, a message and the "data" array;
 * ApiClient builds the concrete element type at runtime with TypeToken.
 */
package com.galsato.ninetiesmusic.ypylibs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One answer of the backend: {"status":200,"msg":"","data":[...]}.
 */
public class ResultModel<T> {
    private int status;
    private String msg;
    @SerializedName("data")
    private ArrayList<T> listModels;

    public ResultModel() {
    }

    /**
     * Builds a result with no data, so getListModels returns null.
     */
    public ResultModel(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<T> getListModels() {
        return listModels;
    }

    public void setListModels(ArrayList<T> listModels) {
        this.listModels = listModels;
    }

    public T firstModel() {
        return listModels != null && listModels.size() > 0 ? listModels.get(0) : null;
    }

    /**
     * Only a status of exactly 200 counts as success; the -1 and -2 section tags set by
     * ApiClient.getTopChart fail this test.
     */
    public boolean isResultOk() {
        return status == 200;
    }
}
