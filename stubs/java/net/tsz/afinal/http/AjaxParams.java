// Stand-in for afinal's AjaxParams (a library not served by any registry here): the callers put no
// parameters, so a download's URL stays as given.
package net.tsz.afinal.http;

public class AjaxParams {
}
