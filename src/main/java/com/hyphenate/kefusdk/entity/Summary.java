package com.hyphenate.kefusdk.entity;

/**
 * One summary (category) a history session is tagged with.
 */
public class Summary {
}
