/*
 * Supplies a fixed username and a context password read from the first of two local files that
 * yields a line. getInstance creates the instance lazily with double-checked locking, so the files
 * are read only when the first instance is built. The result is then cached, even when the
 * password is null.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.util.Strings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EnoviaCloudInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnoviaCloudInfo.class);
	
	private static final String USERNAME = "ENOVIA_CLOUD";
	private static final List<String> PWD_FILE_PATHS;
	
	static {
		final List<String> pwdFilePaths = new ArrayList<>();
		pwdFilePaths.add("/opt/data/scripts/SXI/pwd.txt");
		pwdFilePaths.add("/opt/data/scripts/pwd.txt");
		PWD_FILE_PATHS = Collections.unmodifiableList(pwdFilePaths);
	}
	
	/**
	 * volatile is required for the double-checked locking in getInstance, so other threads never
	 * see a partly built instance.
	 */
	private static volatile EnoviaCloudInfo INSTANCE = null;	
	
	public static final EnoviaCloudInfo getInstance() {
        EnoviaCloudInfo localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (EnoviaCloudInfo.class) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new EnoviaCloudInfo();
                }
            }
        }
        return localInstance;
    }
	
	
	private final String passwd;

    private EnoviaCloudInfo() {		
		this.passwd = readContextPwd();
	}

	public String getPassword() {
		return this.passwd;
	}

	public String getUsername() {
		return USERNAME;
	}
	
	/**
	 * Tries the files in list order; an IOException, such as a missing file, is logged at trace
	 * level and the next file is tried. An empty file gives null and also moves on, while an empty
	 * first line gives an empty string and stops the search. If no file yields a line, null is
	 * returned.
	 */
	private static final String readContextPwd() {
		String pwd = null;
		for (final String pwdFilePath : PWD_FILE_PATHS) {
			try {
				pwd = readFileFirstLine(pwdFilePath);
				if (pwd != null) {
					break;
				}
			} catch (final IOException e) {
				// swallow
				LOGGER.trace("Failed to read PWD from file '" + pwdFilePath + "': " + e.getMessage(), e);
			}
		}
		return pwd;
	}
	
	private static final String readFileFirstLine(final String filePath) throws IOException {
		Strings.requireNotNullOrEmpty(filePath, "filePath");
        
        // Only the first line is read; try-with-resources closes the reader even if reading fails.
        try(final BufferedReader inputReader = new BufferedReader(new FileReader(filePath))) {
            return inputReader.readLine();
        }
	}

    
    
}
