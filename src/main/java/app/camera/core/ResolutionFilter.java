/*
 * Filters and orders camera output sizes: filterResolutions sorts the supported sizes by area,
 * keeps those whose area lies between a lower bound and a max size, then lists them with sizes
 * whose aspect ratio is closest to a chosen ratio first and, within each ratio group, those
 * closest to a target size first. The constructor takes targetRotation and targetFormat from its
 * s_2 argument and keeps the requested ratio. The static helpers swap width and height when the
 * relative rotation is 90 or 270, and pick a ratio key matching a size.
 */
package app.camera.core;

import android.util.Rational;
import android.util.Size;

import androidx.camera.core.impl.r0_2;
import androidx.camera.core.impl.r1_2;
import androidx.camera.core.impl.s_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera.sizes.SizeUtil;
import app.camera.utils.AspectRatioUtil;
import app.camera.utils.RotationUtil;
import app.camera.utils.SizeAreaComparator;

public class ResolutionFilter {

    public final int targetRotation;

    public final int targetFormat;

    public final Rational aspectRatio;

    public final boolean landscape;

    public ResolutionFilter(s_2 cameraInfoInternal,
            Rational aspectRatio) {
        targetRotation = cameraInfoInternal.a();
        targetFormat = cameraInfoInternal.c();
        this.aspectRatio = aspectRatio;

        // A null ratio counts as landscape, and so does a square one: 4/3 and 1/1 give true, 3/4
        // gives false.
        this.landscape = aspectRatio == null
            || aspectRatio.getNumerator() >= aspectRatio.getDenominator();
    }

    public static Size swapIfRotated(Size size,
            int rotation,
            int targetFormat,
            int targetRotation) {
        // A null size comes back as null; otherwise a 1920x1080 size under a 90-degree relative
        // rotation is returned as 1080x1920.
        if (size != null && isRotated(rotation, targetFormat, targetRotation)) {
            return new Size(size.getHeight(), size.getWidth());
        }

        return size;
    }

    public static Rational findMatchingAspectRatio(Size size,
        List<Size> supportedResolutions) {
        if (size == null) {
            return null;
        }

        // The first key from aspectRatioKeys that AspectRatioUtil accepts wins, so the key order
        // settles which ratio is used when several match.
        for (Rational aspectRatio : (List<Rational>) ResolutionSupport.aspectRatioKeys(supportedResolutions)) {
            if (AspectRatioUtil.hasMatchingAspectRatio(size, aspectRatio)) {
                return aspectRatio;
            }
        }

        // With no matching key, a ratio is built directly from the size's width and height, e.g.
        // 1000x700 gives 1000/700.
        return new Rational(size.getWidth(), size.getHeight());
    }

    public static boolean isRotated(int rotation,
            int targetFormat,
            int targetRotation) {
        // Whether targetFormat equals 1 is passed as relativeRotation's third argument; only
        // results of 90 or 270 count as rotated, so 0, 180 or any other value leaves sizes
        // unswapped.
        int rotationDegrees = RotationUtil.relativeRotation(RotationUtil.toDegrees(rotation),
            targetRotation,
            1 == targetFormat);
        return rotationDegrees == 90 || rotationDegrees == 270;
    }

    public final Rational selectAspectRatio(r0_2 config,
            List<Size> supportedResolutions) {
        Rational aspectRatio = null;
        // When config.y() is true the ratio comes from config.B() and the landscape flag;
        // otherwise it is matched from the target size, and stays null when there is no target.
        if (config.y()) {
            aspectRatio = ResolutionSupport.aspectRatioFor(config.B(),
                landscape);
        } else {
            Size targetSize = getTargetSize(config);
            if (targetSize != null) {
                aspectRatio = findMatchingAspectRatio(targetSize,
                    supportedResolutions);
            }
        }
        return aspectRatio;
    }

    public final Size getTargetSize(r0_2 config) {
        // The value of config.D(0) is the rotation that decides whether the size from
        // config.L(null) gets swapped.
        int defaultTargetResolution = config.D(0);

        return swapIfRotated(config.L(null),
            defaultTargetResolution,
            targetFormat,
            targetRotation);
    }

    public List<Size> filterResolutions(List<Size> supportedResolutions,
            r1_2 config) {
        // An empty input returns the same list object before any bound is computed, so no
        // exception is thrown for it.
        if (supportedResolutions.isEmpty()) {
            return supportedResolutions;
        }

        // Works on a copy, so the caller's list keeps its order; element 0 after this sort is
        // taken below as the largest size.
        List<Size> resultSizes = new ArrayList<>(supportedResolutions);

        Collections.sort(resultSizes, new SizeAreaComparator(true));

        List<Size> filteredSizes = new ArrayList<>();
        Size maxSize = ((r0_2) config).j(null);

        Size largestSize = resultSizes.get(0);
        // The max bound is the config's j(null) size, replaced by the largest supported size when
        // absent or when that size has a smaller area, so it never exceeds the biggest supported
        // area.
        if (maxSize == null || SizeUtil.area(largestSize) < SizeUtil.area(maxSize)) {
            maxSize = largestSize;
        }

        Size targetSize = getTargetSize((r0_2) config);

        // The lower bound drops to the smallest size when the max or target size is below the default minimum.
        Size minSize = SizeUtil.DEFAULT_MIN_SIZE;
        int minSizeArea = SizeUtil.area(minSize);
        if (SizeUtil.area(maxSize) < minSizeArea) {
            minSize = SizeUtil.SMALLEST_SIZE;
        } else if (targetSize != null && SizeUtil.area(targetSize) < minSizeArea) {
            // For example, a 160x120 target whose area is below DEFAULT_MIN_SIZE's becomes the
            // lower bound, so sizes down to 19200 pixels survive.
            minSize = targetSize;
        }

        for (Size size : resultSizes) {
            // Both bounds are inclusive and compare area only, so 1280x720 and 960x960 rank alike
            // at 921600 pixels; contains() drops a size equal to one already kept.
            if (SizeUtil.area(size) <= SizeUtil.area(maxSize)
                && SizeUtil.area(size) >= SizeUtil.area(minSize)
                && !filteredSizes.contains(size)) {
                filteredSizes.add(size);
            }
        }

        if (filteredSizes.isEmpty()) {
            // Rather than return an empty list, this reports both bounds and the sorted input, so
            // callers must expect the exception.
            throw new IllegalArgumentException("All supported output sizes are "
                + "filtered out according to current resolution selection "
                + "settings. \n"
                + "minSize = " + minSize + "\n"
                + "maxSize = " + maxSize + "\n"
                + "initial size list: " + resultSizes);
        }

        // The ratio is chosen from the filtered sizes, not the full list, so only ratios that
        // survived the bounds can be matched.
        final Rational aspectRatio = selectAspectRatio(
            (r0_2) config,
            filteredSizes);

        if (targetSize == null) {
            // This fallback from config.I(null) only affects closeness sorting, since the ratio
            // was already chosen above without it.
            targetSize = ((r0_2) config).I(null);
        }

        List<Size> sortedSizesWithCorrectedAspectRatio = new ArrayList<>();

        Map<Rational, List<Size>> sizesMap = new HashMap<>();

        if (aspectRatio == null) {
            // With no ratio, the area order stands unless a target exists, in which case
            // sortByClosestSize reorders the whole list.
            sortedSizesWithCorrectedAspectRatio.addAll(filteredSizes);

            if (targetSize != null) {
                ResolutionSupport.sortByClosestSize(sortedSizesWithCorrectedAspectRatio,
                    targetSize,
                    true);
            }
        } else {
            // Each ratio group is sorted by closeness to the target in place inside the map, then
            // the ratio keys are ordered by ClosestRatioComparator built from the chosen ratio and
            // the ratio given to the constructor.
            sizesMap = (Map<Rational, List<Size>>) ResolutionSupport.groupByAspectRatio(filteredSizes);

            if (targetSize != null) {
                for (Rational ratio : sizesMap.keySet()) {
                    List<Size> currentSizeArray = sizesMap.get(ratio);
                    ResolutionSupport.sortByClosestSize(currentSizeArray,
                        targetSize,
                        true);
                }
            }

            List<Rational> aspectRatios = new ArrayList<>(sizesMap.keySet());

            Collections.sort(aspectRatios,
                new AspectRatioUtil.ClosestRatioComparator(aspectRatio,
                    this.aspectRatio));

            for (Rational ratio : aspectRatios) {
                List<Size> currentSizeArray = sizesMap.get(ratio);
                for (Size size : currentSizeArray) {
                    // Groups are concatenated in ratio order, and contains() keeps only the first
                    // occurrence of a size that appears in more than one group.
                    if (!sortedSizesWithCorrectedAspectRatio.contains(size)) {
                        sortedSizesWithCorrectedAspectRatio.add(size);
                    }
                }
            }
        }

        return sortedSizesWithCorrectedAspectRatio;
    }
}
