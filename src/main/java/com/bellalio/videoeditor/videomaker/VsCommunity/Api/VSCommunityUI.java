package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

/**
 * Screen hooks of a community request: called before it starts and on each progress step.
 */
public interface VSCommunityUI {

    public void OnVideoShowInitUI();

    public void OnVideoShowUpdateUI(int progress);
}
