// Stand-in for the print engine's IPrintDataProvider: a plug-in that hands a print job its own data in place of the bill's.
package com.kingdee.bos.ctrl.reportone.r1.print.data;

public interface IPrintDataProvider {
}
