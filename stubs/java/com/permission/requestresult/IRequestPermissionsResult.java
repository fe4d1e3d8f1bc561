// Stand-in for the runtime-permission helper library (not served by any registry): the type the launch screen names.
package com.permission.requestresult;

public interface IRequestPermissionsResult {
}
