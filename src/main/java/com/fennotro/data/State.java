package com.fennotro.data;

import java.io.Serializable;

/**
 * A state as GET_STATES lists it, used to narrow the electricity operators.
 */
public class State implements Serializable {
    private String state_id;
    private String state_name;

    public State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }
}
