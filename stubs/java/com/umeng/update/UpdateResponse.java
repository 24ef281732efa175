// Stand-in for Umeng update's UpdateResponse (not served by any registry here): the stand-in never
// finds an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
