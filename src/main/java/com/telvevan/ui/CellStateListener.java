/*
 * Phone state listener tied to a CRegister. On each GSM cell change it passes the new cell id to
 * CRegister.saveCellId and keeps it in register.lastCellId; non-GSM locations are ignored.
 */
package com.telvevan.ui;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;

// Saves the id of the current GSM cell when it changes.
class CellStateListener extends PhoneStateListener {
    private final CRegister register;

    CellStateListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (location instanceof GsmCellLocation) {
            String cellId = String.valueOf(((GsmCellLocation) location).getCid());
            // Comparing with the remembered id skips repeated callbacks for the same cell, so only
            // a new id is saved.
            if (!cellId.equals(register.lastCellId)) {
                CRegister.saveCellId(cellId);
                register.lastCellId = cellId;
            }
        }
    }
}
