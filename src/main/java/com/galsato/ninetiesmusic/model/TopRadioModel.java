/*
 * The home chart answer, holding two nested backend results, one per section;
 * ApiClient.getTopChart overwrites their status with -1 for editor choices and -2 for new
 * releases.
 */
package com.galsato.ninetiesmusic.model;

import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;
import com.google.gson.annotations.SerializedName;

/**
 * The top chart sections: editor choices and new releases.
 */
public class TopRadioModel {
    @SerializedName("editor_choices")
    private ResultModel<RadioModel> listEditorChoices;
    @SerializedName("new_releases")
    private ResultModel<RadioModel> listNewReleases;

    public ResultModel<RadioModel> getListEditorChoices() {
        return listEditorChoices;
    }

    public ResultModel<RadioModel> getListNewReleases() {
        return listNewReleases;
    }
}
