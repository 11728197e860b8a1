package com.cymelia.editorlinee;

/**
 * Errors of the line editor, each with the key of its message in the editor's texts.
 */
enum EditorLineeErrorType {
    /**
     * Key of the message shown when an arc cannot be created.
     */
    CREAZIONE_ARCO("EditorLinee.erroreCreazioneArco");

    private final String resourceKey;

    EditorLineeErrorType(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    String getResourceKey() {
        return resourceKey;
    }
}
