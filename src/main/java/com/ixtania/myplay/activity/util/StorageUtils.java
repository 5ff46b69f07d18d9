package com.ixtania.myplay.activity.util;

/** Facts about the files the app keeps on the device. */
public class StorageUtils {

    /** The kinds of file the app writes, by the suffix of their names. */
    public enum FileType {
        /** A downloaded track, kept encrypted. */
        HGM(".hgm");

        private final String filesuffix;

        FileType(String filesuffix) {
            this.filesuffix = filesuffix;
        }

        public String getFilesuffix() {
            return filesuffix;
        }
    }
}
