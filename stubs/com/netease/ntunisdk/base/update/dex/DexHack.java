// Stand-in for the NetEase UniSDK base library's dex loader hook: only its class loader is used,
// as the parent of the patches' loaders.
package com.netease.ntunisdk.base.update.dex;

class DexHack {
}
