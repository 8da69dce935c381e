/*
 * Splits a URL path into its slash-separated segments. The instance and the companion each keep
 * their own strictRouting flag, and each passes that flag to the shared private split.
 */
package com.github.melnevex.kotlinexpress.routing.path

class PathSplitter {
    var strictRouting = false

    fun splitPath(path: String) = split(path, strictRouting);

    companion object {
        var strictRouting = false;

        /**
         * Split a url path into segments, eg: /foo/bar
         */
        private fun split(path: String, strictRouting: Boolean): List<String> {
            if (!path.startsWith('/')) {
                throw PathFormatException("Path needs to start with a /");
            }
            // Unless strictRouting is set, one trailing slash is cut off, so "/foo/bar/" has
            // endIndex 8 and splits the same as "/foo/bar" into ["", "foo", "bar"].
            val endIndex = if (strictRouting || !path.endsWith("/")) {
                path.length;
            } else {
                path.length - 1;
            }
            val list = mutableListOf<String>();
            var wordStart = 0;
            for (i in 0..(endIndex - 1)) {
                if (path[i] != '/') continue;
                list.add(path.substring(wordStart, i));
                wordStart = i + 1;
            }
            // The leading slash always produces an empty first segment, and the final add keeps
            // the last word; a non-strict "/" gives [""], a strict "/" gives ["", ""].
            list.add(path.substring(wordStart, endIndex));
            return list;
        }

        fun splitPath(path: String) = split(path, strictRouting);
    }
}
