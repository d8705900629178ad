// Stand-in for the video engine's background settings class, which the code names by its obfuscated
// name (an outside native library that no registry serves). The editor writes them; nothing draws them.
package hl.productor.fxlib;

public class b_2 {

    /**
     * Background mode the editor picks: 1 white, 2 black, 3 black with Y set, 4 and up a colour of its list.
     * It starts black, as a project without a stored mode gets; a project from the media picker takes it.
     */
    public static int N = 2;

    /** Background colour. */
    public static int W;

    public static boolean Y;

    public static int au;

    public static boolean av;

    public static boolean aw;
}
