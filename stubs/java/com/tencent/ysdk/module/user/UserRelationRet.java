// Stand-in for Tencent YSDK (not served by any registry): a relation result, carried only.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
