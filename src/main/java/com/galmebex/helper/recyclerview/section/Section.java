/*
 * Plain holder for one section header's data, which the section adapter reads and fills.
 */
package com.galmebex.helper.recyclerview.section;

/**
 * data for a section header
 */
public class Section {
    public int firstPosition;
    /**
     * Set by setSections to firstPosition plus the number of earlier headers.
     */
    public int sectionedPosition;
    public CharSequence title;

    public Section() {
    }

    public Section(int firstPosition, CharSequence title) {
        this.firstPosition = firstPosition;
        this.title = title;
    }
}
