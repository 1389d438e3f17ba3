package j1

/*
 * Kinds of the pen's replies (app.ble.response.BaseRsp) that the device listeners tell apart: an
 * acknowledgement, a plain OK and an error. No reply class of the BLE stack is one of them yet.
 */

interface BleResponseAck

interface BleResponseOk

interface BleResponseError
