/*
 * Small replacement for the simple-fb library (not served): an action run on a session.
 */
package com.sromku.simple.fb.actions;

import com.sromku.simple.fb.SessionManager;

public abstract class AbstractAction {
    protected SessionManager sessionManager;

    public AbstractAction(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void execute() {
        executeImpl();
    }

    protected abstract void executeImpl();
}
