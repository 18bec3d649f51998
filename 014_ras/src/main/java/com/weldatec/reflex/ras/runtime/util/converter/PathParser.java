/*
 * Spring converter that turns a property string into a Path with Paths.get, without checking that
 * the path exists.
 */
package com.weldatec.reflex.ras.runtime.util.converter;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.core.convert.converter.Converter;

public class PathParser implements Converter<String, Path> {

    @Override
    public Path convert(final String path) {
        return Paths.get(path);
    }

}
