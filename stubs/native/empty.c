/* Stand-in for the video engine's native libraries (libMobileFXV2.so, libffmpeg.so), which no registry
 * serves: the build compiles this file into empty shared libraries under target/native so that
 * System.loadLibrary finds them. They export no functions, so a call to a native method fails. */
