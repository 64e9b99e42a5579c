// Stand-in: the repackaged StringUtils is not served; it hands on to commons-lang3's StringUtils.
package org.apache.commons.lang3.repacked;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
