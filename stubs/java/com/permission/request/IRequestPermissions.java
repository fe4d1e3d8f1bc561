// Stand-in for the runtime-permission helper library (not served by any registry): the type the launch screen names.
package com.permission.request;

public interface IRequestPermissions {
}
