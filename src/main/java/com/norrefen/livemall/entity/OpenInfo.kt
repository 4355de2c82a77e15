/*
 * Holds one flat record of text values as a mutable data class, with no logic of its own.
 */
package com.norrefen.livemall.entity

/**
 * All 34 properties are non-null Strings without defaults, so every one must be passed when
 * constructing. The generated equals, hashCode, toString and copy cover all 34. componentN follows
 * declaration order, so reordering parameters silently changes what destructuring callers receive.
 */
data class OpenInfo(
    var title: String, var subtitle: String, var content: String, var label1: String, var sublabel1: String,
    var labelpic1: String, var label2: String, var sublabel2: String, var labelpic2: String, var label3: String,
    var sublabel3: String, var labelpic3: String, var label4: String, var sublabel4: String, var labelpic4: String,
    var label5: String, var sublabel5: String, var labelpic5: String, var label6: String, var sublabel6: String,
    var labelpic6: String, var modeltitle1: String, var modelcontent1: String, var modeltitle2: String,
    var modelcontent2: String, var modellabel1: String, var modellabel2: String, var modellabel3: String,
    var modelsublabel1: String, var modelsublabel2: String, var modelsublabel3: String, var modellabelpic1: String,
    var modellabelpic2: String, var modellabelpic3: String

)
