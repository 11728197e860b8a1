package com.cymelia.orarioGrafico;

/**
 * When the train number labels of the graphic timetable are shown.
 */
public enum VisualizzazioneEtichettaTreno {
    /**
     * Exactly one of isMai, isOnMouseOver and isSempre is true for each value.
     */
    MAI, ONMOUSEOVER, SEMPRE;

    public boolean isMai() {
        return this == MAI;
    }

    public boolean isOnMouseOver() {
        return this == ONMOUSEOVER;
    }

    public boolean isSempre() {
        return this == SEMPRE;
    }

    /**
     * Labels are shown at all, always or under the mouse.
     */
    public boolean isVisibile() {
        return this != MAI;
    }
}
