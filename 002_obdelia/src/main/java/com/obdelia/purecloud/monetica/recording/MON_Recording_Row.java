package com.obdelia.purecloud.monetica.recording;

/**
 * One call of the list, in the shape of SIG_Recording_Row (every text starts as "").
 */
public class MON_Recording_Row extends com.obdelia.purecloud.sigla.recording.SIG_Recording_Row {
}
