// Stand-in for the Matisse image picker's SelectionSpec: the settings of the current pick, as the app chained
// them on SelectionCreator.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean countable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean originalable;
    public boolean autoHideToobar;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        mimeTypeSet = null;
        mediaTypeExclusive = true;
        countable = false;
        capture = false;
        captureStrategy = null;
        maxSelectable = 1;
        gridExpectedSize = 0;
        orientation = -1;
        thumbnailScale = 0.5f;
        // Unlike Matisse, whose reset sets a Glide-based default engine, this stub leaves
        // imageEngine null until the app sets one.
        imageEngine = null;
        originalable = false;
        autoHideToobar = false;
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
