// Stands in for the LaiFeng SopCast SDK's GL renderer (no GL here: the view shows the camera preview itself).
package com.laifeng.sopcastsdk.video;

public class GLMyViewRenderer implements MyRenderer {
}
