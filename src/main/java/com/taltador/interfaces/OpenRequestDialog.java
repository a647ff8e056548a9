package com.taltador.interfaces;

import com.taltador.beans.RequestList;

/**
 * A facility request row was accepted (move 1) or rejected (move 2).
 */
public interface OpenRequestDialog {
    void onSuccess(int position, int move, RequestList list);
}
