// Stand-in for the Unity engine's host activity: the engine is not rebuilt here.
package com.unity3d.player;

/**
 * Empty, so no player or view is made, unlike Unity's own activity.
 */
public class UnityPlayerNativeActivity extends android.app.Activity
{
}
