package com.bellalio.videoeditor.videomaker.videoshow.shapestyle;
