/*
 * Checks that IOUtil.writeFile with whitespace-only content and cpFromAssets with an asset that
 * does not exist both leave the target file uncreated.
 */
package com.quatetec.p2p.utils;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class IOUtilTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void blankContentAndMissingAssetCreateNoFile() {
        File file = new File(mFolder.getRoot(), "out.bin");
        IOUtil.writeFile(" \n", file);
        IOUtil.cpFromAssets("no_such_asset.bin", file);
        assertFalse(file.exists());
    }
}
