/*
 * Micro item label that carries a fixed kind string, set at construction and copied by the copy
 * constructor.
 */
package com.cyrilia.trilogy.micro.model;

public class PredefinedMicroItemLabel extends MicroItemLabel {

    private final String kind;

    public PredefinedMicroItemLabel(MicroModel microModel, LabelledEntity owner, String kind) {
        super(microModel, owner);
        this.kind = kind;
    }

    public PredefinedMicroItemLabel(PredefinedMicroItemLabel copyFrom) {
        super(copyFrom);
        this.kind = copyFrom.kind;

    }

    public String getKind() {
        return kind;
    }

    /**
     * The argument is the receiver of equals, so a null kind throws.
     */
    public boolean isOfKind(String kind) {
        return kind.equals(this.kind);
    }

}
