/*
 * Abstract identity made of a name and a code; describe renders it as, for example, (name, 7).
 */
package com.sina.sinalivesdk.refactor.messages;

public abstract class MessageIdentity {

    abstract public String getName();
    abstract public int getCode();

    public String describe() {
        return "(" + getName() + ", " + getCode() + ")";
    }

}
