/*
 * A plain mutable holder with no logic; a fresh instance has a null noteID and 0 for position and
 * line until the setters or Gson fill them.
 */
package com.garvebex.apps.notepad.utils;

/**
 * The last cursor place in one note, kept by NoteEdit as a JSON list (Gson) in preferences.
 */
public class NoteIdLocation {

    private String noteID;
    private int position;
    private int line;

    public String getNoteID() {
        return noteID;
    }

    public void setNoteID(String noteID) {
        this.noteID = noteID;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }
}
