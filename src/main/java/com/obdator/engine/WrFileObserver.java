package com.obdator.engine;

import android.os.FileObserver;

/**
 * FileObserver that remembers the path it observes
 */
abstract class WrFileObserver extends FileObserver
    {
        /**
         * Set once in the constructor and never changed here.
         */
        String m_filePath;

        /**
         * Construct an observer for the given path
         * @param path - directory or file to listen for activity
         */
        public WrFileObserver(String path)
        {
            // The path is passed to FileObserver unchanged and kept for getFilePath().
            super(path);
            m_filePath = path;
        }

        /**
         * Return the path of this observer
         * @return Path for this observer
         */
        public String getFilePath()
        {
            return m_filePath;
        }
    }
