// Stand-in for the video engine's media type (an outside native library that no registry serves).
package hl.productor.fxlib;

public enum MediaType {
    Video, Image, Camera, Unknown
}
