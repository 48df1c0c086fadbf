/*
 * Router service contract adding a map from URL patterns to extractor factories and a per-factory
 * diffability check.
 */
package com.garlabex.genera_parser.router;

import com.dradarex.ExtractorFactory;
import com.garlabex.genera_base.router.DiffBusinessServiceBase;

import java.util.Map;
import java.util.regex.Pattern;

public interface DiffBusinessService extends DiffBusinessServiceBase {
    Map<Pattern, ExtractorFactory> getDiffRules();

    boolean isDiffable(ExtractorFactory resourceDownloader);
}
