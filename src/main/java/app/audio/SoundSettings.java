/*
 * Holds SoundTouch parameters; the defaults leave tempo, speed and pitch unchanged.
 */
package app.audio;

public class SoundSettings
{
    public float tempo = 1f;
    public int pitchSemitones = 0;
    public float speed = 1f;

    public float pitchOctaves = 0f;

}
