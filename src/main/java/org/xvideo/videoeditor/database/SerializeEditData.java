package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a tool export (trim, compress, audio) works on: its input files and the file it writes.
 */
public class SerializeEditData implements Serializable {

    public ArrayList<String> inputPathList;

    public String outputPath;
}
