/*
 * Pairs a model Character with a video File in a plain mutable holder; inside this package,
 * Character resolves to the model class rather than java.lang.Character.
 */
package uk.co.weldevan.momenta.model;

import java.io.File;

public class CachedVideo {

    private Character character;
    private File videoFile;

    /**
     * Leaves both fields null until the setters are called.
     */
    public CachedVideo() {

    }

    public CachedVideo(Character character, File videoFile) {
        this.character = character;
        this.videoFile = videoFile;
    }

    public Character getCharacter() {
        return character;
    }

    public void setCharacter(Character character) {
        this.character = character;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }
}
