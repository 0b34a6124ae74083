package com.evronia.bjmo

class Constants private constructor() {
    companion object {
        var isbleconn:Boolean = false//需要判断连接过之后断开才使用
        /**
         * Values with private set can be read anywhere but changed only inside this companion; the
         * THRESHOLD values can be written from outside.
         */
        var FINGER_MODE = 1
            private set
        var HAND_MODE = 2
            private set
        val WATCH_MODE = 0
        var FINGERNAME = "FSRK-"//*********************放指式*********************//
            private set
        var HANDNAME = "Oximeter PRO"//********************手持式*********************//
            private set
        var BJFINGER_MODE = 3//********************SK前*********************//
            private set
        var BJFINGERNAME = "MD"//********************SK名称*********************//
            private set
        /**
         * -1 matches none of WATCH_MODE, FINGER_MODE, HAND_MODE or BJFINGER_MODE.
         */
        var mMode =-1//*********************模式切换***************//
        var DEFAULT_MAX_SPO = 127 // Default SpO2 Max limit
            private set
        var DEFAULT_MAX_PR = 250 // Default PR Max limit
            private set
        var DEFAULT_MAX_RP = 70 // Default RP Max limit
            private set
        var DEFAULT_MAX_PI = 30 // Default PI Max limit
            private set
        var THRESHOLD_MAX_SPO = 100 // SpO2 Saturation Max Threshold
        var THRESHOLD_MAX_PR = 250  // PR Rate Max Threshold
        var THRESHOLD_MAX_RP =  40 // RP Rate Max Threshold
        var THRESHOLD_MAX_PI = 30 // PI Max Threshold
        var OXIMETER_TYPE_1 = "ffff7"
            private set
        var OXIMETER_TYPE_2 = "ffff6"
            private set
    }
}
