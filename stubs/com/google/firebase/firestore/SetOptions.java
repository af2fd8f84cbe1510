package com.google.firebase.firestore;

/**
 * Stand-in for the write options of Cloud Firestore, which no registry here serves. Merging is
 * the only option the game uses, and the stand-in store always merges.
 */
public class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
