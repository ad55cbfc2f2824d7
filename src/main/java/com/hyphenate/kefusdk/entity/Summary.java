package com.hyphenate.kefusdk.entity;

import java.io.Serializable;

/**
 * One summary (category) a history session is tagged with. Serializable, so that a
 * HistorySessionEntity parcels its list.
 */
public class Summary implements Serializable {
}
